/*
 * Exercises EnvLCompiler from source text to model objects. compile(text, Class) parses a fragment
 * as one node of the given type, and compile(text) parses a whole program into an EnvLModel whose
 * declarations keep source order. compileAndResolve also links each ActivityReference to the
 * ActivityDeclaration of the same name. saveXMI and loadXMI round-trip a model through a file
 * under a tmp directory, which the tests create first. Resolution errors surface as
 * MissingSymbolException or DuplicateSymbolException, nested in EnvLSymbolResolution.
 */
package language.envL.compiler;

import java.io.File;
import java.io.IOException;

import language.envL.model.ActivityDeclaration;
import language.envL.model.ActivityReference;
import language.envL.model.AlternativeActivity;
import language.envL.model.EnvLModel;
import language.envL.model.InputEvent;
import language.envL.model.IntervalActivity;
import language.envL.model.OptionalActivity;
import language.envL.model.OutputEvent;
import language.envL.model.ParallelActivity;
import language.envL.model.PlusActivity;
import language.envL.model.SequenceActivity;
import language.envL.model.StarActivity;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

public class EnvLCompilerTest {

    @Test
    public void testActivityEvent() throws Exception{
        // Input events are written between "/" and ">", and the code is the text in between, so
        // "/send>" gives "send".
        InputEvent ie = (InputEvent)EnvLCompiler.compile("/send>", InputEvent.class);
        Assert.assertNotNull(ie);
        Assert.assertEquals("send", ie.getCode());

        // An empty event body is accepted and yields an empty code rather than null.
        ie = (InputEvent)EnvLCompiler.compile("/>", InputEvent.class);
        Assert.assertNotNull(ie);
        Assert.assertEquals("", ie.getCode());

        // Inner spaces are kept in the code, so "/send me>" gives "send me".
        ie = (InputEvent)EnvLCompiler.compile("/send me>", InputEvent.class);
        Assert.assertNotNull(ie);
        Assert.assertEquals("send me", ie.getCode());


        // Output events mirror input ones, opening with "<" and closing with "/".
        OutputEvent oe = (OutputEvent)EnvLCompiler.compile("<receive/", OutputEvent.class);
        Assert.assertNotNull(oe);
        Assert.assertEquals("receive", oe.getCode());

        oe = (OutputEvent)EnvLCompiler.compile("</", OutputEvent.class);
        Assert.assertNotNull(oe);
        Assert.assertEquals("", oe.getCode());

        oe = (OutputEvent)EnvLCompiler.compile("<receive me/", OutputEvent.class);
        Assert.assertNotNull(oe);
        Assert.assertEquals("receive me", oe.getCode());
    }

    @Test
    public void testReference() throws Exception {
        // A bare identifier compiles to a reference that keeps the name as written.
        ActivityReference ar = (ActivityReference)EnvLCompiler.compile("toto", ActivityReference.class);
        Assert.assertNotNull(ar);
        Assert.assertEquals("toto", ar.getName());
    }

    @Test
    public void testStarA() throws Exception {
        StarActivity a = (StarActivity)EnvLCompiler.compile("toto*", StarActivity.class);
        Assert.assertNotNull(a);
        // A postfix operator wraps its operand as the single entry of the component list.
        Assert.assertEquals(1, a.getComponents().size());
    }

    @Test
    public void testPlusA() throws Exception {
        PlusActivity a = (PlusActivity)EnvLCompiler.compile("toto+", PlusActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(1, a.getComponents().size());
    }

    @Test
    public void testOptionalA() throws Exception {
        OptionalActivity a = (OptionalActivity)EnvLCompiler.compile("toto?", OptionalActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(1, a.getComponents().size());
    }


    @Test
    public void testIntervalA() throws Exception {
        // The "{2:5}" suffix sets lower bound 2 and upper bound 5 on an interval around the one
        // operand.
        IntervalActivity a = (IntervalActivity)EnvLCompiler.compile("toto{2:5}", IntervalActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(1, a.getComponents().size());
        Assert.assertEquals(2, a.getLowerBound());
        Assert.assertEquals(5, a.getUpperBound());
    }

    @Test
    public void testSequenceA() throws Exception {
        SequenceActivity a = (SequenceActivity)EnvLCompiler.compile("a;b", SequenceActivity.class);
        Assert.assertNotNull(a);
        // Binary operators put both operands in the component list, left operand first.
        Assert.assertEquals(2, a.getComponents().size());
    }

    @Test
    public void testAlternativeA() throws Exception {
        AlternativeActivity a = (AlternativeActivity)EnvLCompiler.compile("a[]b", AlternativeActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(2, a.getComponents().size());
    }

    @Test
    public void testParallelA() throws Exception{
        ParallelActivity a = (ParallelActivity)EnvLCompiler.compile("a||b", ParallelActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(2, a.getComponents().size());
    }

    @Test
    public void testParen() throws Exception{
        // Parentheses produce no node of their own, so the compiled result is the inner parallel
        // activity.
        ParallelActivity a = (ParallelActivity)EnvLCompiler.compile("(a||b)", ParallelActivity.class);
        Assert.assertNotNull(a);
        Assert.assertEquals(2, a.getComponents().size());
    }

    @Test
    public void testDecl() throws Exception{
        // A declaration is a name, "=", an activity and a closing "."; here the activity is the
        // star node built from "toto*".
        ActivityDeclaration decl = (ActivityDeclaration)EnvLCompiler.compile("a1 = toto*.", ActivityDeclaration.class);
        Assert.assertNotNull(decl);
        Assert.assertEquals("a1", decl.getName());
        Assert.assertThat(decl.getActivity(), CoreMatchers.instanceOf(StarActivity.class));
    }

    @Test
    public void testModel() throws Exception{
        // Three dot-terminated declarations give three entries in order. "in" and "out" are never
        // declared, yet compile accepts them, unlike compileAndResolve, which raises on a missing
        // name.
        EnvLModel model = EnvLCompiler.compile("a1 = />. a2 = </. r = in || out.");
        Assert.assertNotNull(model);
        Assert.assertEquals(3, model.getDeclarations().size());
        Assert.assertThat(((ActivityDeclaration) model.getDeclarations().get(0)).getActivity(), CoreMatchers.instanceOf(InputEvent.class));
        Assert.assertThat(((ActivityDeclaration) model.getDeclarations().get(1)).getActivity(), CoreMatchers.instanceOf(OutputEvent.class));
        Assert.assertThat(model.getDeclarations().get(2), CoreMatchers.instanceOf(ActivityDeclaration.class));
    }

    @Test
    public void testXMI(){
        EnvLModel model = EnvLCompiler.compile("a1 = />. a2 = </. r = a1 || a2.");
        try {
            // The result of mkdir is ignored, so an existing tmp directory is fine; the path is
            // relative to the working directory.
            new File("tmp").mkdir();
            EnvLCompiler.saveXMI(model, "tmp/model.xmi");
        } catch(IOException e){
            // A save failure is only printed, so the load below is what fails the test if the file
            // was not written.
            e.printStackTrace();
        }
        // Reads back the file just written, which must give the same three declarations and event
        // types.
        EnvLModel loaded = EnvLCompiler.loadXMI("tmp/model.xmi");
        Assert.assertNotNull(loaded);
        Assert.assertEquals(3, loaded.getDeclarations().size());
        Assert.assertThat(((ActivityDeclaration) loaded.getDeclarations().get(0)).getActivity(), CoreMatchers.instanceOf(InputEvent.class));
        Assert.assertThat(((ActivityDeclaration) loaded.getDeclarations().get(1)).getActivity(), CoreMatchers.instanceOf(OutputEvent.class));
        Assert.assertThat(loaded.getDeclarations().get(2), CoreMatchers.instanceOf(ActivityDeclaration.class));
    }

    @Test
    public void testCompileAndResolve() throws Exception{
        EnvLModel model = EnvLCompiler.compileAndResolve("a1 = />. a2 = </. r = a1 || a2.");
        ActivityDeclaration referencingDecl = (ActivityDeclaration) model.getDeclarations().get(2);
        ActivityReference ref1 = (ActivityReference) ((ParallelActivity) referencingDecl.getActivity()).getComponents().get(0);
        ActivityReference ref2 = (ActivityReference) ((ParallelActivity) referencingDecl.getActivity()).getComponents().get(1);
        // assertSame demands the very declaration object held in the model, not an equal one.
        Assert.assertSame(model.getDeclarations().get(0), ref1.getDeclaration());
        Assert.assertSame(model.getDeclarations().get(1), ref2.getDeclaration());
    }

    @Test
    public void testCompileAndResolveForwardDecl() throws Exception{
        // a2 is used before it is declared, yet it still links to the third declaration, so lookup
        // covers the whole model and not just earlier declarations.
        EnvLModel model = EnvLCompiler.compileAndResolve("a1 = />. r = a1 || a2. a2 = </.");
        ActivityDeclaration referencingDecl = (ActivityDeclaration) model.getDeclarations().get(1);
        ActivityReference ref1 = (ActivityReference) ((ParallelActivity) referencingDecl.getActivity()).getComponents().get(0);
        ActivityReference ref2 = (ActivityReference) ((ParallelActivity) referencingDecl.getActivity()).getComponents().get(1);
        Assert.assertSame(model.getDeclarations().get(0), ref1.getDeclaration());
        Assert.assertSame(model.getDeclarations().get(2), ref2.getDeclaration());
    }

    @Test(expected = EnvLSymbolResolution.MissingSymbolException.class)
    public void testCompileAndResolveMissingSymbol() throws Exception{
        // a2 is never declared, so resolution fails even though a1 is declared and unused.
        EnvLCompiler.compileAndResolve("a1 = </. r = /> || a2.");
    }

    @Test(expected = EnvLSymbolResolution.DuplicateSymbolException.class)
    public void testCompileAndResolveDuplicateSymbol() throws Exception{
        // a1 is declared twice, and the duplicate exception is expected even though a2 is
        // declared.
        EnvLCompiler.compileAndResolve("a1 = </. a1 = a1 || a2. a2 = out.");
    }

    @Test
    public void testXMIResolved() throws Exception{
        // A nested reference is resolved too, and keeps its declaration through XMI.
        EnvLModel model = EnvLCompiler.compileAndResolve("a1 = />. r = (a1 ; </)*.");
        new File("tmp").mkdir();
        EnvLCompiler.saveXMI(model, "tmp/resolved.xmi");
        EnvLModel loaded = EnvLCompiler.loadXMI("tmp/resolved.xmi");
        // After loading, index 1 is r: its star holds a sequence whose first component is the
        // reference to a1.
        StarActivity star = (StarActivity) ((ActivityDeclaration) loaded.getDeclarations().get(1)).getActivity();
        ActivityReference ref = (ActivityReference) ((SequenceActivity) star.getComponents().get(0)).getComponents().get(0);
        // The loaded reference must point at the loaded declaration object itself, so the link
        // survives the save and load.
        Assert.assertSame(loaded.getDeclarations().get(0), ref.getDeclaration());
    }

    @Test
    public void testSymbolMessages() throws Exception{
        try {
            EnvLCompiler.compileAndResolve("a1 = a2.");
            // Reaching fail means compileAndResolve returned without throwing.
            Assert.fail();
        } catch (EnvLSymbolResolution.MissingSymbolException e) {
            // The message must name the unresolved symbol, here a2.
            Assert.assertThat(e.getMessage(), CoreMatchers.containsString("a2"));
        }
        try {
            EnvLCompiler.compileAndResolve("a1 = </. a1 = />.");
            Assert.fail();
        } catch (EnvLSymbolResolution.DuplicateSymbolException e) {
            // For a duplicate, the message names the repeated declaration name a1.
            Assert.assertThat(e.getMessage(), CoreMatchers.containsString("a1"));
        }
    }
}
