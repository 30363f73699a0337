package language.envL.model;

/** "activity?" */
public class OptionalActivity extends CompositeActivity {
}
