package language.envL.model;

import org.eclipse.emf.common.util.EList;

/** A whole EnvL text: its declarations in source order. */
public class EnvLModel extends EnvLObject {

  @SuppressWarnings("unchecked")
  public EList<ActivityDeclaration> getDeclarations() {
    return (EList<ActivityDeclaration>) get("declarations");
  }
}
