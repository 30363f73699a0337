package language.envL.model;

import org.eclipse.emf.common.util.EList;

/** An operator on activities: its components are the operand of a postfix operator, or the two of a binary one. */
public abstract class CompositeActivity extends Activity {

  @SuppressWarnings("unchecked")
  public EList<Activity> getComponents() {
    return (EList<Activity>) get("components");
  }
}
