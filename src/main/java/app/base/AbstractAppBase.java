/*
 * Empty abstract subclass of AppCore that adds no members or behavior.
 */
package app.base;

import core.AppCore;

public abstract class AbstractAppBase extends AppCore {

}
