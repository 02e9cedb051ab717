// Stand-in for the DoJa device runtime (not the real one): the resident application base class.
package com.nttdocomo.ui;

public abstract class MApplication extends IApplication {
}
