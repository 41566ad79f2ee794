package drarano.project.hymns.setting;

/**
 * The fixed text articles IntroduceFragment shows.
 */
public enum ArticleType {
    INTRODUCE,
    COMMON_PRAYER,
    APOSTLES_SCREED
}
