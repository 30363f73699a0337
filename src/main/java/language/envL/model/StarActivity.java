package language.envL.model;

/** "activity*" */
public class StarActivity extends CompositeActivity {
}
