/*
 * Stores the two bounds of an interval as EInt attributes; each getter unboxes the Integer
 * returned by the feature lookup, and each setter boxes the int.
 */
package language.envL.model;

/** "activity {lowerBound:upperBound}" */
public class IntervalActivity extends CompositeActivity {

  public int getLowerBound() {
    return (Integer) get("lowerBound");
  }

  public void setLowerBound(int lowerBound) {
    set("lowerBound", lowerBound);
  }

  public int getUpperBound() {
    return (Integer) get("upperBound");
  }

  public void setUpperBound(int upperBound) {
    set("upperBound", upperBound);
  }
}
