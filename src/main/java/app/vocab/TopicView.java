/*
 * Adapts a Topic for display: the title comes from its singular key, the subtitle from its key,
 * and getKey returns its English name; title and subtitle are fixed at construction.
 */
package app.vocab;

public final class TopicView
{
    public final String getSubtitle()
    {
        return subtitle;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getKey()
    {
        return topic.getEnglishName();
    }

    public final Topic getTopic()
    {
        return topic;
    }

    public TopicView(Topic topic)
    {
        this.topic = topic;
        title = "";
        subtitle = "";

        title = topic.getSingularKey();
        subtitle = topic.getKey();
    }

    private final Topic topic;
    private String title;
    private String subtitle;
}
