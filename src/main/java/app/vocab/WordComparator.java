/*
 * Orders topic views alphabetically by key, lowercasing both keys first so letter case is ignored;
 * getBookmarkedTopics sorts with it.
 */
package app.vocab;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class WordComparator implements Comparator<TopicView> {
    @Override // java.util.Comparator
    public final int compare(TopicView topicView, TopicView topicView2) {
        String lowerCase = topicView.getKey().toLowerCase();
        String lowerCase2 = topicView2.getKey().toLowerCase();
        return ComparisonsKt.compareValues(lowerCase, lowerCase2);
    }
}
