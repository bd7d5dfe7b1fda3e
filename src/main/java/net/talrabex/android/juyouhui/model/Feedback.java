package net.talrabex.android.juyouhui.model;

import net.talrabex.platform.content.Content;

/**
 * the feedback model
 * 
 */
public class Feedback extends Content {

}
