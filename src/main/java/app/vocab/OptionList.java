/*
 * Builds a shuffled multiple-choice list made of one answer plus up to n - 1 distractors taken
 * from the front of a candidate list. Each build call replaces both the options and the answer,
 * and the flag is a plain stored boolean that fillOptions resets to false.
 */
package app.vocab;

import java.util.ArrayList;
import java.util.Collections;

public final class OptionList
{
    private WordEntry answer;
    private boolean flag;
    private ArrayList<WordEntry> options;

    public final boolean getFlag()
    {
        return this.flag;
    }

    public final void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public final ArrayList<WordEntry> getOptions()
    {
        return options;
    }

    public final WordEntry getAnswer()
    {
        return answer;
    }

    /**
     * Candidates are taken in order, skipping any whose word equals the answer ignoring case,
     * until n - 1 are kept; with n = 4, ptr [cat, Dog, bird, fish] and answer dog, it keeps cat,
     * bird and fish and then adds dog. The limit is checked only after each candidate, so an n of
     * 1 or less still admits one distractor.
     */
    public final void buildOptions(int n, ArrayList<WordEntry> ptr, WordEntry word)
    {
        options = new ArrayList();
        answer = word;
        int count = 0;

        int len = ptr.size();
        for (int i = 0; i < len; ++i)
        {
            String left = ptr.get(i).getWord();
            String word0 = word.getWord();
            // Words equal to the answer (ignoring case) are not offered as distractors
            if (!kotlin.text.StringsKt.equals(left.toLowerCase(), word0.toLowerCase(), true))
            {
                options.add(ptr.get(i));
                ++count;
            }
            if (count >= n - 1)
            {
                break;
            }
        }
        options.add(answer);
        Collections.shuffle(options);
    }

    /**
     * Works like buildOptions but without the equality filter, so a ptr entry matching the answer
     * can appear alongside it.
     */
    public final void fillOptions(int n, ArrayList<WordEntry> ptr, WordEntry word)
    {
        options = new ArrayList();
        answer = word;
        int count = 0;

        int len = ptr.size();
        for (int i = 0; i < len; ++i)
        {
            options.add(ptr.get(i));
            ++count;
            if (count >= n - 1)
            {
                break;
            }
        }

        options.add(answer);
        Collections.shuffle(options);
        flag = false;
    }
}
