package language.envL.model;

/** "activity [] activity" */
public class AlternativeActivity extends CompositeActivity {
}
