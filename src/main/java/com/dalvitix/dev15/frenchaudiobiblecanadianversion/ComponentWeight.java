/*
 * Value object pairing a component name with a long time and a float weight, all held in final
 * fields. equals compares the component with null handling and the time exactly. It compares the
 * weight by its float bit pattern, so NaN equals NaN and 0.0f differs from -0.0f. hashCode mixes
 * the same three fields, so equal objects hash alike.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentWeight
{

    public ComponentWeight(ComponentName componentname, long l, float f)
    {
        component = componentname;
        time = l;
        weight = f;
    }

    public ComponentWeight(String s, long l, float f)
    {
        // ComponentName.unflattenFromString returns null for a string it cannot parse, such as one
        // without a slash. The resulting null component is accepted by equals, hashCode and
        // toString.
        this(ComponentName.unflattenFromString(s), l, f);
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean flag;
        if(this == obj)
        {
            flag = true;
        } else
        {
            flag = false;
            if(obj != null)
                if(getClass() != obj.getClass())
                {
                    flag = false;
                } else
                {
                    ComponentWeight componentweight = (ComponentWeight)obj;
                    if(component == null)
                    {
                        if(componentweight.component != null)
                            return false;
                    } else
                    if(!component.equals(componentweight.component))
                        return false;
                    if(time != componentweight.time)
                    {
                        flag = false;
                    } else
                    {
                        flag = false;
                        if(Float.floatToIntBits(weight) == Float.floatToIntBits(componentweight.weight))
                            flag = true;
                    }
                }
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        int i;
        if(component == null)
            i = 0;
        else
            i = component.hashCode();
        // Uses the usual 31-multiplier chain. The long time is folded to an int by XORing its high
        // and low halves, so a time of 1 contributes 1 and a null component contributes 0.
        return 31 * (31 * (i + 31) + (int)(time ^ time >>> 32)) + Float.floatToIntBits(weight);
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("; activity:").append(component);
        stringbuilder.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    public final ComponentName component;
    public final long time;
    public final float weight;
}
