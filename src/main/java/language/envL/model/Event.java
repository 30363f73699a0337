package language.envL.model;

/** An event; its code is the text between its delimiters, as written. */
public abstract class Event extends Activity {

  public String getCode() {
    return (String) get("code");
  }

  public void setCode(String code) {
    set("code", code);
  }
}
