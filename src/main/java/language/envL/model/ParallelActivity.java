package language.envL.model;

/** "activity || activity" */
public class ParallelActivity extends CompositeActivity {
}
