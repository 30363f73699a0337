package language.envL.model;

/** A name that stands for the activity of a declaration; the declaration is set by symbol resolution. */
public class ActivityReference extends Activity {

  public String getName() {
    return (String) get("name");
  }

  public void setName(String name) {
    set("name", name);
  }

  public ActivityDeclaration getDeclaration() {
    return (ActivityDeclaration) get("declaration");
  }

  public void setDeclaration(ActivityDeclaration declaration) {
    set("declaration", declaration);
  }
}
