/*
 * Keeps the parent controller, fixed when the subclass is built, for subclasses to reach.
 */
package garranor.core.controller;

/**
 * Base of the model controllers. P is the type of the parent controller.
 */
public abstract class Controller<P> {

  protected final P parent;

  protected Controller(P parent) {
    this.parent = parent;
  }
}
