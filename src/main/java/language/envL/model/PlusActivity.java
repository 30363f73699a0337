package language.envL.model;

/** "activity+" */
public class PlusActivity extends CompositeActivity {
}
