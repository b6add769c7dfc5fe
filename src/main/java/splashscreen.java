/*
 * Hides the main activity's splash screen when native code asks.
 */
import com.dralato.engine.MainActivity;

class splashscreen
{
    public void HideSplashscreen()
    {
        MainActivity.GetInstance().hideSplashscreen();
    }
}
