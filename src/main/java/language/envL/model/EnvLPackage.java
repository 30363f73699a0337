/*
 * Builds the EnvL metamodel in code as a single EPackage with classes, supertypes, attributes and
 * references. All classes are created before any features, because features name classes as their
 * types. Each model class's constructor fetches its EClass by simple name from eINSTANCE, so the
 * first model object that is created triggers the build. The package's factory creates objects by
 * reflection from the EClass name, so XMI loading yields instances of the Java model classes,
 * whose constructors set their own EClass.
 */
package language.envL.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The EnvL metamodel, built in code. Its factory creates the Java class of this package that has
 * the name of the EClass, so that models loaded from XMI are made of the model classes.
 */
public final class EnvLPackage {

  public static final String NS_URI = "http://envL/model";

  /**
   * Initialized once when the class loads, through createPackage.
   */
  public static final EPackage eINSTANCE = createPackage();

  private EnvLPackage() {
  }

  private static EPackage createPackage() {
    EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
    pkg.setName("model");
    pkg.setNsPrefix("envL");
    pkg.setNsURI(NS_URI);

    // A supertype is passed to createClass, so it has to be created before its subclasses.
    EClass model = createClass(pkg, "EnvLModel", false, null);
    EClass declaration = createClass(pkg, "ActivityDeclaration", false, null);
    EClass activity = createClass(pkg, "Activity", true, null);
    EClass event = createClass(pkg, "Event", true, activity);
    EClass reference = createClass(pkg, "ActivityReference", false, activity);
    EClass composite = createClass(pkg, "CompositeActivity", true, activity);
    createClass(pkg, "InputEvent", false, event);
    createClass(pkg, "OutputEvent", false, event);
    for (String name : new String[] {"StarActivity", "PlusActivity", "OptionalActivity",
        "SequenceActivity", "AlternativeActivity", "ParallelActivity"}) {
      createClass(pkg, name, false, composite);
    }
    EClass interval = createClass(pkg, "IntervalActivity", false, composite);

    // Passing true, true marks a contained feature with many values, and true, false one that
    // holds a single contained value.
    createReference(model, "declarations", declaration, true, true);
    createAttribute(declaration, "name", EcorePackage.Literals.ESTRING);
    createReference(declaration, "activity", activity, true, false);
    createAttribute(event, "code", EcorePackage.Literals.ESTRING);
    createAttribute(reference, "name", EcorePackage.Literals.ESTRING);
    // This is not a containment, so XMI writes a reference's declaration as a link to the
    // declaration stored elsewhere in the same resource.
    createReference(reference, "declaration", declaration, false, false);
    createReference(composite, "components", activity, true, true);
    createAttribute(interval, "lowerBound", EcorePackage.Literals.EINT);
    createAttribute(interval, "upperBound", EcorePackage.Literals.EINT);

    pkg.setEFactoryInstance(new EFactoryImpl() {
      @Override
      public EObject create(EClass eClass) {
        try {
          // For the EClass "StarActivity" this loads language.envL.model.StarActivity and calls
          // its public no-argument constructor.
          return (EObject) Class.forName(EnvLPackage.class.getPackageName() + "." + eClass.getName())
              .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
          // A missing class or constructor, or an abstract class, is reported as
          // IllegalArgumentException with the EClass name.
          throw new IllegalArgumentException("no model class for " + eClass.getName(), e);
        }
      }
    });
    return pkg;
  }

  private static EClass createClass(EPackage pkg, String name, boolean isAbstract, EClass superType) {
    EClass eClass = EcoreFactory.eINSTANCE.createEClass();
    eClass.setName(name);
    eClass.setAbstract(isAbstract);
    if (superType != null) {
      eClass.getESuperTypes().add(superType);
    }
    pkg.getEClassifiers().add(eClass);
    return eClass;
  }

  private static void createAttribute(EClass owner, String name, EClassifier type) {
    EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
    attribute.setName(name);
    attribute.setEType(type);
    owner.getEStructuralFeatures().add(attribute);
  }

  private static void createReference(EClass owner, String name, EClass type, boolean containment, boolean many) {
    EReference reference = EcoreFactory.eINSTANCE.createEReference();
    reference.setName(name);
    reference.setEType(type);
    reference.setContainment(containment);
    // ETypedElement.UNBOUNDED_MULTIPLICITY is -1, which allows any number of values; otherwise at
    // most one value.
    reference.setUpperBound(many ? ETypedElement.UNBOUNDED_MULTIPLICITY : 1);
    owner.getEStructuralFeatures().add(reference);
  }
}
