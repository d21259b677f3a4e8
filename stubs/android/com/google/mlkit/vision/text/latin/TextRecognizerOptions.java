package com.google.mlkit.vision.text.latin;

/**
 * Stand-in for ML Kit's Latin script recognizer options: the stand-in recognizer (tesseract) has
 * a single setting, its default.
 */
public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
