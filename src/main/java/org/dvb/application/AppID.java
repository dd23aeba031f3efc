/*
 * Value type identifying an application by two ints, the OID and the AID. equals and hashCode both
 * use the pair.
 */
package org.dvb.application;

public class AppID
{
    private int mOID;
    private int mAID;

    protected AppID()
    {
    }

    public AppID(int oid, int aid)
    {
        mOID = oid;
        mAID = aid;
    }

    public int getOID()
    {
        return mOID;
    }

    public int getAID()
    {
        return mAID;
    }

    public String toString()
    {
        // Writes the OID in hex, then a literal "0", then the AID in hex. For example, OID 0x1
        // with AID 0x4001 gives "104001".
        return new StringBuffer().append(Integer.toHexString(mOID)).append("0")
                .append(Integer.toHexString(mAID)).toString();
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AppID)) return false;
        AppID temp = (AppID) obj;
        if (temp.mAID == mAID && temp.mOID == mOID)
        {
            return true;
        }
        else return false;
    }

    public int hashCode()
    {
        // Shifts the OID into the upper 16 bits and XORs in the AID. For example, OID 1 and AID 2
        // give 0x10002, which is 65538.
        return (mOID << 16) ^ mAID;
    }

}
