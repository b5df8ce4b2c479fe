/*
 * Multiple-choice question holding the prompt, the offered answers and the correct one, all
 * rejected if null at construction. The constructor does not check that correctAnswer is among the
 * answers. getAnswers returns the same list object that was passed in.
 */
package app.language;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class QuizQuestion {
    private String question;
    private ArrayList answers;
    private String correctAnswer;

    public QuizQuestion(String question, ArrayList answerList, String correctAnswer) {
        Intrinsics.checkNotNullParameter(question, "question");
        Intrinsics.checkNotNullParameter(answerList, "answerList");
        Intrinsics.checkNotNullParameter(correctAnswer, "correctAnswer");
        this.question = question;
        this.answers = answerList;
        this.correctAnswer = correctAnswer;
    }

    public final String getCorrectAnswer() {
        return this.correctAnswer;
    }

    public final ArrayList<String> getAnswers() {
        return this.answers;
    }

    public final String getQuestion() {
        return this.question;
    }
}
