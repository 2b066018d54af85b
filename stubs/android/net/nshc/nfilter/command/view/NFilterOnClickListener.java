// Stand-in for the NFilter secure keypad SDK's key click listener.
package net.nshc.nfilter.command.view;

import android.view.View;

public interface NFilterOnClickListener {
    void onClick(View v);
}
