/*
 * Describes one promotion as a set of mutable fields, with every string starting empty and enabled
 * starting false. getPromoEnum maps promoCode to an EnumPromo by exact, case-sensitive match
 * against the PROMO_CODE constants. getPromoBackgroundResource picks a drawable first from
 * promoBackground, then from that enum's image, and finally falls back to the gift image.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumPromo;

public class Promo
{
    public static final String PROMO_DESCR_CODE_LIF4Y = "lif4y";

    public static final String PROMO_DESCR_CODE_DISC = "disc";

    public static final String PROMO_DESCR_CODE_XMAS = "xmas";

    /**
     * The PROMO_CODE constants are the strings that getPromoEnum and getPromoBackgroundResource
     * compare against.
     */
    public static final String PROMO_CODE_XMAS = "xmas";

    public static final String PROMO_CODE_EASTER = "easter";

    public static final String PROMO_CODE_GIFT = "gift";

    public static final String PROMO_CODE_SUMMER = "summer";

    public static final String PROMO_CODE_SCHOOL = "school";

    /**
     * String fields start empty rather than null, so getters return an empty string until set.
     */
    private String lng = "";

    /**
     * A new Promo is disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;

    private String validFrom = "";

    private String validTo = "";

    private String name = "";

    private String desc = "";

    private String pcode = "";

    private String pcodeOrig = "";

    private String promoCode = ""; // Promocode to identify the promo (like "xmas" or "easter")

    private String pcode1y = "";

    private String pcode3m = "";

    private String pcode1m = "";

    private String validDays = "";

    private String descrCode = ""; // Promo description code (like disc or lif4y)

    private String pcodeMulti = "";

    private String pcodeMulti2 = "";

    private String promoBackground = ""; // Promo image to display. Can be empty.

    public String getLng()
    {
        return lng;
    }

    public void setLng(String lng)
    {
        this.lng = lng;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getValidFrom()
    {
        return validFrom;
    }

    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
    }

    public String getValidTo()
    {
        return validTo;
    }

    public void setValidTo(String validTo)
    {
        this.validTo = validTo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getPcode()
    {
        return pcode;
    }

    public void setPcode(String pcode)
    {
        this.pcode = pcode;
    }

    public String getPcodeOrig()
    {
        return pcodeOrig;
    }

    public void setPcodeOrig(String pcodeOrig)
    {
        this.pcodeOrig = pcodeOrig;
    }

    /**
     * getPromoEnum reads this value, so changing it changes which enum and, when no background
     * matches, which image is chosen.
     */
    public String getPromoCode()
    {
        return promoCode;
    }

    public void setPromoCode(String promoCode)
    {
        this.promoCode = promoCode;
    }

    public String getPcode1y()
    {
        return pcode1y;
    }

    public void setPcode1y(String pcode1y)
    {
        this.pcode1y = pcode1y;
    }

    public String getPcode3m()
    {
        return pcode3m;
    }

    public void setPcode3m(String pcode3m)
    {
        this.pcode3m = pcode3m;
    }

    public String getPcode1m()
    {
        return pcode1m;
    }

    public void setPcode1m(String pcode1m)
    {
        this.pcode1m = pcode1m;
    }

    public String getValidDays()
    {
        return validDays;
    }

    public void setValidDays(String validDays)
    {
        this.validDays = validDays;
    }

    public String getDescrCode()
    {
        return descrCode;
    }

    public void setDescrCode(String descrCode)
    {
        this.descrCode = descrCode;
    }

    /**
     * Returns the raw string; getPromoBackgroundResource turns it into a drawable id.
     */
    public String getPromoBackground()
    {
        return promoBackground;
    }

    public void setPromoBackground(String promoBackground)
    {
        this.promoBackground = promoBackground;
    }

    public String getPcodeMulti()
    {
        return pcodeMulti;
    }

    public void setPcodeMulti(String pcodeMulti)
    {
        this.pcodeMulti = pcodeMulti;
    }

    public String getPcodeMulti2()
    {
        return pcodeMulti2;
    }

    public void setPcodeMulti2(String pcodeMulti2)
    {
        this.pcodeMulti2 = pcodeMulti2;
    }

    /**
     * Return the enum belonging to the promoCode
     *
     * @return the matching enum, or null if the promoCode is unknown
     */
    public EnumPromo getPromoEnum()
    {
        // Calls equals on promoCode itself, so promoCode must not be null here; any text other
        // than the five codes, including a different case such as "XMAS", returns null.
        if (getPromoCode().equals(PROMO_CODE_XMAS))
        {
            return EnumPromo.XMAS;
        }
        if (getPromoCode().equals(PROMO_CODE_EASTER))
        {
            return EnumPromo.EASTER;
        }
        if (getPromoCode().equals(PROMO_CODE_GIFT))
        {
            return EnumPromo.GIFT;
        }
        if (getPromoCode().equals(PROMO_CODE_SUMMER))
        {
            return EnumPromo.SUMMER;
        }
        if (getPromoCode().equals(PROMO_CODE_SCHOOL))
        {
            return EnumPromo.SCHOOL;
        }
        return null;
    }

    /**
     * Returns the promoted background image, taken from promoBackground or the Promo enum.
     *
     * @return Background image resource to load. The gift image if neither is set.
     */
    public int getPromoBackgroundResource()
    {
        // A known promoBackground wins over the enum; an empty, null or unrecognised value such as
        // "winter" falls through to the enum lookup below.
        if (promoBackground != null && promoBackground.length() > 0)
        {
            if (promoBackground.equals(PROMO_CODE_XMAS))
            {
                return R.drawable.promo_xmas;
            }
            if (promoBackground.equals(PROMO_CODE_EASTER))
            {
                return R.drawable.promo_easter;
            }
            if (promoBackground.equals(PROMO_CODE_GIFT))
            {
                // The gift background uses the same drawable as the final fallback.
                return R.drawable.promo_gift2;
            }
            if (promoBackground.equals(PROMO_CODE_SUMMER))
            {
                return R.drawable.promo_summer;
            }
            if (promoBackground.equals(PROMO_CODE_SCHOOL))
            {
                return R.drawable.promo_school;
            }
        }

        // For example, promoBackground "" and promoCode "easter" give EnumPromo.EASTER, whose
        // image is returned if positive; promoCode "spring" gives null and ends at the gift
        // drawable.
        EnumPromo enumPromo = getPromoEnum();
        // Promotion image is set in enum:
        if (enumPromo != null && enumPromo.getImgResource() > 0)
        {
            return enumPromo.getImgResource();
        }

        // Use default promo background:
        return R.drawable.promo_gift2;
    }
}
