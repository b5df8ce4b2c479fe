/*
 * Holds one expression with its sub-expression and the names of its image and audio files. Every
 * value is set once by the constructor and read back through getters, as no setters exist.
 */
package app.vocab;

public final class ExpressionEntry {
    private String audioName;
    private String expression;
    private String imageName;
    private int index;
    private String subExpression;

    /**
     * Argument order differs from field order: index comes fourth and audioName last.
     */
    public ExpressionEntry(String expression, String subExpression, String imageName, int index, String audioName) {
        this.expression = expression;
        this.subExpression = subExpression;
        this.imageName = imageName;
        this.index = index;
        this.audioName = audioName;
    }

    public final String getAudioName() {
        return this.audioName;
    }

    public final String getExpression() {
        return this.expression;
    }

    public final String getImageName() {
        return this.imageName;
    }

    public final String getSubExpression() {
        return this.subExpression;
    }
}
