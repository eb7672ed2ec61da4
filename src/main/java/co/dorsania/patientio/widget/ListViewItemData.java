package co.dorsania.patientio.widget;

/**
 * Common interface for assisting with ListView population.
 */
public interface ListViewItemData
{
    boolean getEnabled();
    boolean isVisible();
    void setVisible(boolean isVisible);
}
