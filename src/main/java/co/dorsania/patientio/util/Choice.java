/*
 * Holds one selectable option as four mutable strings: an id, a title, a subtitle and an image
 * name, each with a getter and setter.
 */
package co.dorsania.patientio.util;

class Choice {

    private String mChoiceId;
    private String mTitle;
    private String mSubtitle;
    private String mImageName;

    public Choice(String choiceId, String title, String subtitle, String imageName) {
        mChoiceId = choiceId;
        mTitle = title;
        mSubtitle = subtitle;
        mImageName = imageName;
    }

    /**
     * The title-only constructor leaves the id, subtitle and image name null until their setters
     * are called.
     */
    public Choice(String title) {
        mTitle = title;
    }

    public String getChoiceId() {
        return mChoiceId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setChoiceId(String choiceId) {
        mChoiceId = choiceId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }
}
