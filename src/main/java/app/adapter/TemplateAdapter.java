package app.adapter;

import jallarix.engine.base.IQTemplateAdapter;

/**
 * Handed to the engine as its template adapter (engine property 25); the secondary one goes in as
 * property 30.
 */
public class TemplateAdapter implements IQTemplateAdapter {
    public static final TemplateAdapter secondaryAdapter = new TemplateAdapter();
}
