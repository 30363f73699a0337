/*
 * Turns EnvL source text into a tree of model objects, and writes models to and reads them from
 * XMI files. compile lexes and parses the text with the generated ANTLR parser and picks the entry
 * rule from the requested node class. It then hands the parse tree to ModelBuilder, which walks it
 * and returns one model node for the chosen rule. compileAndResolve adds a second pass that links
 * references to declarations, so that pass runs only once the whole tree exists. saveXMI and
 * loadXMI each use a fresh resource set that sends every file extension to the XMI factory and
 * registers the EnvL package.
 */
package language.envL.compiler;

import java.io.IOException;
import java.util.Collections;

import language.envL.grammar.EnvLBaseVisitor;
import language.envL.grammar.EnvLLexer;
import language.envL.grammar.EnvLParser;
import language.envL.model.Activity;
import language.envL.model.ActivityDeclaration;
import language.envL.model.ActivityReference;
import language.envL.model.AlternativeActivity;
import language.envL.model.CompositeActivity;
import language.envL.model.EnvLModel;
import language.envL.model.EnvLPackage;
import language.envL.model.Event;
import language.envL.model.InputEvent;
import language.envL.model.IntervalActivity;
import language.envL.model.OptionalActivity;
import language.envL.model.OutputEvent;
import language.envL.model.ParallelActivity;
import language.envL.model.PlusActivity;
import language.envL.model.SequenceActivity;
import language.envL.model.StarActivity;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Compiles EnvL text into the model of language.envL.model, and saves and loads models as XMI.
 */
public class EnvLCompiler {

    /**
     * Compiles a fragment with the grammar rule that yields a node of the given class: the program
     * for EnvLModel, a declaration, an event, a reference, or else an activity.
     */
    public static EObject compile(String text, Class<?> nodeClass) {
        // Each call builds its own lexer, token stream and parser, so calls share no parser state;
        // by default ANTLR reports syntax errors to the console and recovers rather than throwing.
        EnvLParser parser = new EnvLParser(new CommonTokenStream(new EnvLLexer(CharStreams.fromString(text))));
        ParserRuleContext tree;
        // Classes are compared by identity, so any other class falls through to the activity rule;
        // for example, compile("/a> ; /b>", SequenceActivity.class) parses with activity().
        if (nodeClass == EnvLModel.class) {
            tree = parser.program();
        } else if (nodeClass == ActivityDeclaration.class) {
            tree = parser.declaration();
        } else if (nodeClass == InputEvent.class) {
            tree = parser.inputEvent();
        } else if (nodeClass == OutputEvent.class) {
            tree = parser.outputEvent();
        } else if (nodeClass == ActivityReference.class) {
            tree = parser.reference();
        } else {
            tree = parser.activity();
        }
        // visit dispatches to the visit method of the root rule; a rule with no method of its own
        // yields the last non-null result among its children, through aggregateResult.
        return new ModelBuilder().visit(tree);
    }

    /** Compiles a whole text into a model; references are left unresolved. */
    public static EnvLModel compile(String text) {
        // The program rule is handled by visitProgram, which returns an EnvLModel.
        return (EnvLModel) compile(text, EnvLModel.class);
    }

    /** Compiles a whole text and points each reference at the declaration of its name. */
    public static EnvLModel compileAndResolve(String text)
            throws EnvLSymbolResolution.MissingSymbolException, EnvLSymbolResolution.DuplicateSymbolException {
        EnvLModel model = compile(text);
        // resolve changes the model in place; when it throws, no model is returned.
        EnvLSymbolResolution.resolve(model);
        return model;
    }

    public static void saveXMI(EnvLModel model, String fileName) throws IOException {
        // Because the default extension is mapped, a file name with any extension gets an XMI
        // resource; adding the model to the contents makes it the resource's single root.
        Resource resource = createResourceSet().createResource(URI.createFileURI(fileName));
        resource.getContents().add(model);
        resource.save(Collections.emptyMap());
    }

    public static EnvLModel loadXMI(String fileName) {
        // With loadOnDemand set to true, the file is read at once, and a failure surfaces as an
        // EMF runtime exception rather than an IOException; the first root is taken as the model,
        // as saveXMI writes.
        Resource resource = createResourceSet().getResource(URI.createFileURI(fileName), true);
        return (EnvLModel) resource.getContents().get(0);
    }

    private static ResourceSet createResourceSet() {
        ResourceSet resourceSet = new ResourceSetImpl();
        // DEFAULT_EXTENSION is the wildcard key, so the XMI factory serves every extension.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
                .put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
        // Loading looks up the namespace URI written in the file in this registry to find the EnvL
        // metamodel and its factory.
        resourceSet.getPackageRegistry().put(EnvLPackage.NS_URI, EnvLPackage.eINSTANCE);
        return resourceSet;
    }

    /** Builds the model node of each parse tree node; a node with one operand, as parentheses, yields the operand's. */
    private static class ModelBuilder extends EnvLBaseVisitor<EObject> {

        /**
         * The base visitor returns null for terminals, so keeping the last non-null result makes
         * "( a )" yield a's node: the results are null, then a's node, then null, and the node is
         * kept.
         */
        @Override
        protected EObject aggregateResult(EObject aggregate, EObject nextResult) {
            return nextResult != null ? nextResult : aggregate;
        }

        @Override
        public EObject visitProgram(EnvLParser.ProgramContext ctx) {
            EnvLModel model = new EnvLModel();
            // Declarations are added in source order, and each is put into the model's containment
            // list.
            for (EnvLParser.DeclarationContext declaration : ctx.declaration()) {
                model.getDeclarations().add((ActivityDeclaration) visit(declaration));
            }
            return model;
        }

        @Override
        public EObject visitDeclaration(EnvLParser.DeclarationContext ctx) {
            ActivityDeclaration declaration = new ActivityDeclaration();
            // The declared name is taken as written, and duplicates are only detected during
            // resolution.
            declaration.setName(ctx.NAME().getText());
            declaration.setActivity((Activity) visit(ctx.activity()));
            return declaration;
        }

        @Override
        public EObject visitPostfix(EnvLParser.PostfixContext ctx) {
            // op is the operator token; any text other than "*" or "+" builds an OptionalActivity.
            switch (ctx.op.getText()) {
            case "*":
                return compose(new StarActivity(), ctx);
            case "+":
                return compose(new PlusActivity(), ctx);
            default:
                return compose(new OptionalActivity(), ctx);
            }
        }

        @Override
        public EObject visitInterval(EnvLParser.IntervalContext ctx) {
            IntervalActivity interval = new IntervalActivity();
            // INT(0) and INT(1) are the first and second integer tokens, so "{2:5}" gives bounds 2
            // and 5; parseInt throws NumberFormatException for a number outside the int range.
            interval.setLowerBound(Integer.parseInt(ctx.INT(0).getText()));
            interval.setUpperBound(Integer.parseInt(ctx.INT(1).getText()));
            return compose(interval, ctx);
        }

        @Override
        public EObject visitSequence(EnvLParser.SequenceContext ctx) {
            return compose(new SequenceActivity(), ctx);
        }

        @Override
        public EObject visitAlternative(EnvLParser.AlternativeContext ctx) {
            return compose(new AlternativeActivity(), ctx);
        }

        @Override
        public EObject visitParallel(EnvLParser.ParallelContext ctx) {
            return compose(new ParallelActivity(), ctx);
        }

        @Override
        public EObject visitInputEvent(EnvLParser.InputEventContext ctx) {
            return event(new InputEvent(), ctx.INPUT());
        }

        @Override
        public EObject visitOutputEvent(EnvLParser.OutputEventContext ctx) {
            return event(new OutputEvent(), ctx.OUTPUT());
        }

        @Override
        public EObject visitReference(EnvLParser.ReferenceContext ctx) {
            // The declaration stays unset until EnvLSymbolResolution runs.
            ActivityReference reference = new ActivityReference();
            reference.setName(ctx.NAME().getText());
            return reference;
        }

        /**
         * Only the direct activity children are taken, in order, so "a ; b" gives components [a,
         * b]; operator and integer tokens are skipped. A postfix or interval rule has one operand.
         */
        private EObject compose(CompositeActivity composite, ParserRuleContext ctx) {
            for (EnvLParser.ActivityContext operand : ctx.getRuleContexts(EnvLParser.ActivityContext.class)) {
                composite.getComponents().add((Activity) visit(operand));
            }
            return composite;
        }

        /** The code is the token's text without its two delimiters. */
        private EObject event(Event event, TerminalNode token) {
            String text = token.getText();
            // For the token "/ab>" this gives the code "ab".
            event.setCode(text.substring(1, text.length() - 1));
            return event;
        }
    }
}
