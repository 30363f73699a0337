/*
 * Holds a declared name and its activity, read and written by feature name; the activity feature
 * is a containment, so setting it moves the activity under this declaration.
 */
package language.envL.model;

/** A declaration "name = activity." */
public class ActivityDeclaration extends EnvLObject {

  public String getName() {
    return (String) get("name");
  }

  public void setName(String name) {
    set("name", name);
  }

  public Activity getActivity() {
    return (Activity) get("activity");
  }

  public void setActivity(Activity activity) {
    set("activity", activity);
  }
}
