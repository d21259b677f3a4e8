package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's recognized text: blocks (paragraphs) of lines.
 */
public class Text {

    public static class Line {

        private final String text;

        Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class TextBlock {

        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        /** The lines' text, one per line. */
        public String getText() {
            List<String> texts = new ArrayList<>();
            for (Line line : lines) {
                texts.add(line.getText());
            }
            return String.join("\n", texts);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    private final List<TextBlock> textBlocks;

    Text(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    /** The blocks' text, one line per line. */
    public String getText() {
        List<String> texts = new ArrayList<>();
        for (TextBlock block : textBlocks) {
            texts.add(block.getText());
        }
        return String.join("\n", texts);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }
}
