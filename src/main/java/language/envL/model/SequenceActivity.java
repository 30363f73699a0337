package language.envL.model;

/** "activity ; activity" */
public class SequenceActivity extends CompositeActivity {
}
