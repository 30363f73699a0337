package language.envL.model;

/** An input event "/code>". */
public class InputEvent extends Event {
}
