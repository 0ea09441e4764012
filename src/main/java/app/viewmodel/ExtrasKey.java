package app.viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

// A key is told apart by its identity
public final class ExtrasKey implements CreationExtras.Key<Object> {
}
