package setup;

import android.content.Context;

import com.galvafen.melomania.AppState;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Makes sure Firebase is set up and the shared database and auth handles in AppState are set,
 * for loaders that may run before any screen has set them.
 */
public class AppSetup {

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        // Handles that are already set are kept, so calling init again changes neither of them.
        if (AppState.database == null) {
            // This is a reference to the root of the database.
            AppState.database = FirebaseDatabase.getInstance().getReference();
        }
        if (AppState.auth == null) {
            AppState.auth = FirebaseAuth.getInstance();
        }
    }
}
