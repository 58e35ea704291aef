package nfc

import android.nfc.tech.IsoDep
import org.robolectric.annotation.Implements

// Empty shadows, named in robolectric.properties, in place of Robolectric's own: they let the real
// android.nfc.tech code reach the tag service.
@Implements(className = "android.nfc.tech.BasicTagTechnology")
class RealBasicTagTechnology

@Implements(IsoDep::class)
class RealIsoDep
