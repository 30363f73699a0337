/*
 * Links every ActivityReference in a model to the top-level ActivityDeclaration of the same name.
 * The first pass fills a map from name to declaration and stops at the first name seen twice. The
 * second pass walks all contained nodes depth-first and sets the declaration of each reference,
 * stopping at the first unknown name.
 */
package language.envL.compiler;

import java.util.HashMap;
import java.util.Map;

import language.envL.model.ActivityDeclaration;
import language.envL.model.ActivityReference;
import language.envL.model.EnvLModel;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

/**
 * Points each activity reference of a model at the declaration of its name in the same model. All
 * declarations are gathered first, so a reference may come before its declaration.
 */
public class EnvLSymbolResolution {

    public static class MissingSymbolException extends Exception {
        private static final long serialVersionUID = 1L;

        public MissingSymbolException(String symbol) {
            super("Missing symbol: " + symbol);
        }
    }

    public static class DuplicateSymbolException extends Exception {
        private static final long serialVersionUID = 1L;

        public DuplicateSymbolException(String symbol) {
            super("Duplicate symbol: " + symbol);
        }
    }

    public static void resolve(EnvLModel model) throws MissingSymbolException, DuplicateSymbolException {
        Map<String, ActivityDeclaration> declarations = new HashMap<>();
        for (ActivityDeclaration declaration : model.getDeclarations()) {
            // put returns the earlier entry for the name, so a non-null result means a repeat; the
            // exception is thrown before any reference is touched.
            if (declarations.put(declaration.getName(), declaration) != null) {
                throw new DuplicateSymbolException(declaration.getName());
            }
        }
        // eAllContents follows containment only, so the link a reference already holds to a
        // declaration is not walked.
        for (TreeIterator<EObject> it = model.eAllContents(); it.hasNext();) {
            EObject node = it.next();
            if (node instanceof ActivityReference) {
                ActivityReference reference = (ActivityReference) node;
                ActivityDeclaration declaration = declarations.get(reference.getName());
                if (declaration == null) {
                    // References met earlier in the walk keep the links already set.
                    throw new MissingSymbolException(reference.getName());
                }
                reference.setDeclaration(declaration);
            }
        }
    }
}
