package dbmodule;

import android.content.Context;

import app.db.MeloDatabase;

/**
 * Factory for DatabaseModule.provideDatabase, as the graph calls it.
 */
public final class DatabaseModuleFactory {
  /**
   * Holds only the static provider and is never instantiated.
   */
  private DatabaseModuleFactory() {
  }

  public static MeloDatabase provideDatabase(DatabaseModule instance, Context context) {
    // A null from provideDatabase fails here, so it never reaches a consumer.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDatabase(context));
  }
}
