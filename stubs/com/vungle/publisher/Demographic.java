// Stand-in for the Vungle SDK's user demographic (an ad service is not rebuilt here). It logs
// what it is given under the tag VunglePub.
package com.vungle.publisher;

import android.util.Log;

public class Demographic
{
    public enum Gender
    {
        male,
        female
    }

    public void setGender(Gender gender)
    {
        Log.d(VunglePub.TAG, "setGender: " + gender);
    }

    public void setAge(int age)
    {
        Log.d(VunglePub.TAG, "setAge: " + age);
    }
}
