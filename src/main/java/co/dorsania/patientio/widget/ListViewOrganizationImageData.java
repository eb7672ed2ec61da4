/*
 * List item data for an organization, carrying an integer tag and a list of contact actions. It
 * starts visible and always reports itself as disabled.
 */
package co.dorsania.patientio.widget;

import co.dorsania.patientio.sdk.model.Organization;

import java.util.ArrayList;

public class ListViewOrganizationImageData implements ListViewItemData
{
    private boolean mIsVisible = true;
    private Organization mOrganization;
    /**
     * 0 until setTag is called.
     */
    private int mTag;
    private ArrayList<ContactAction> mActions;

    public ListViewOrganizationImageData(Organization organization, ArrayList<ContactAction> actions)
    {
        mOrganization = organization;
        // A null list is replaced with a new empty one so addAction can append. A given list is
        // kept by reference, so changes the caller makes to it show here; setActions stores its
        // argument as given.
        mActions = actions == null ? new ArrayList<ContactAction>() : actions;
    }

    /**
     * Always false.
     */
    @Override
    public boolean getEnabled() {return false;}

    @Override
    public boolean isVisible()
    {
        return mIsVisible;
    }

    @Override
    public void setVisible(boolean isVisible)
    {
        mIsVisible = isVisible;
    }

    public Organization getOrganization()
    {
        return mOrganization;
    }

    public void setOrganization(Organization mUser)
    {
        this.mOrganization = mUser;
    }

    public int getTag()
    {
        return mTag;
    }

    public void setTag(int mTag)
    {
        this.mTag = mTag;
    }

    public ArrayList<ContactAction> getActions()
    {
        return mActions;
    }

    public void setActions(ArrayList<ContactAction> mActions)
    {
        this.mActions = mActions;
    }

    /**
     * Appends to the same list getActions returns.
     */
    public void addAction(ContactAction action)
    {
        mActions.add(action);
    }
}
