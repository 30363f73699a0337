package language.envL.model;

/** An activity: an event, a reference to a declaration or an operator on activities. */
public abstract class Activity extends EnvLObject {
}
