package language.envL.model;

/** An output event "<code/". */
public class OutputEvent extends Event {
}
