package language.envL.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A node of an EnvL model: its EClass is the one of the same name, its features are read and written by name. */
public abstract class EnvLObject extends DynamicEObjectImpl {

  protected EnvLObject() {
    eSetClass((EClass) EnvLPackage.eINSTANCE.getEClassifier(getClass().getSimpleName()));
  }

  protected Object get(String feature) {
    return eGet(eClass().getEStructuralFeature(feature));
  }

  protected void set(String feature, Object value) {
    eSet(eClass().getEStructuralFeature(feature), value);
  }
}
