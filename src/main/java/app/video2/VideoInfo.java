/*
 * Extras of one short video: the quiz of a quiz video (answer, question and the two options, each
 * option written "label.millis") or the product of an affiliate video (product image and link).
 * The constructor used decides the kind; getThumbnail() gives the product link, which callers send
 * as the "url" of getAffiliateImage and open in the shop.
 */
package app.video2;

public class VideoInfo {
    private final boolean quiz;
    private final boolean affiliate;
    private String answer;
    private String question;
    private String optionA;
    private String optionB;
    private String affiliateImage;
    private String affiliateLink;

    public VideoInfo(boolean isQuiz, String answer, String question, String optionA, String optionB) {
        this.quiz = isQuiz;
        this.affiliate = false;
        this.answer = answer;
        this.question = question;
        this.optionA = optionA;
        this.optionB = optionB;
    }

    public VideoInfo(boolean isAffiliate, String affiliateImage, String affiliateLink) {
        this.quiz = false;
        this.affiliate = isAffiliate;
        this.affiliateImage = affiliateImage;
        this.affiliateLink = affiliateLink;
    }

    public boolean isQuiz() {
        return quiz;
    }

    public boolean isAffiliate() {
        return affiliate;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getAffiliateImage() {
        return affiliateImage;
    }

    /** The affiliate product link. */
    public String getThumbnail() {
        return affiliateLink;
    }
}
