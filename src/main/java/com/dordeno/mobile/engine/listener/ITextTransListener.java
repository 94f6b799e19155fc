/*
 * Callback mapping input text to output text, guided by a QTextTransformerParam.
 */
package com.dordeno.mobile.engine.listener;

import jallarix.engine.base.QTextTransformerParam;

public interface ITextTransListener {
    String transformText(String inputText, QTextTransformerParam qTextTransformerParam);
}
