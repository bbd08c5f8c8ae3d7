/*
 * Flips Audio40972.blinkView between visible and invisible on each run and then inverts the shared
 * blinkOn flag, so the next run shows the opposite state; run never posts itself again.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972

final class BlinkRunnable3
    implements Runnable
{

    final Audio40972 audio;

    @Override
    public final void run()
    {
        // With no blinkView the run does nothing and blinkOn keeps its value; visibility 4 is
        // INVISIBLE, which keeps the view's layout space while it is hidden.
        if(audio.blinkView != null)
        {
            if(audio.blinkOn)
                audio.blinkView.setVisibility(0);
            else
                audio.blinkView.setVisibility(4);
            Audio40972 audio40972 = audio;
            boolean flag;
            if(!audio.blinkOn)
                flag = true;
            else
                flag = false;
            audio40972.blinkOn = flag;
        }
    }

    BlinkRunnable3(Audio40972 audio1)
    {
        audio = audio1;
    }
}
