package app.language;

import kotlin.jvm.internal.Intrinsics;

/**
 * A speaking topic (speaking.txt): its title, which also names its audio, its id, the id of the
 * topic shown beside it (colorCode) and its translations. Title, id and color code are checked
 * for null. The content is not checked and may be null.
 */
public final class Topic {
    private LocalizedStrings content;
    private String colorCode;
    private String topicId;
    private String title;

    public Topic(String title, String topicID, String colorCode, LocalizedStrings can) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(topicID, "topicID");
        Intrinsics.checkNotNullParameter(colorCode, "colorCode");
        this.title = title;
        this.topicId = topicID;
        this.colorCode = colorCode;
        // Stored as given.
        this.content = can;
    }

    public final String getColorCode() {
        return this.colorCode;
    }

    public final String getAudioName() {
        return this.title;
    }

    public final LocalizedStrings getTranslationsData() {
        return this.content;
    }

    public final String getTopicId() {
        return this.topicId;
    }
}
