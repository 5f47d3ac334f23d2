/*
 * Shows the contact groups passed in the "contactList" extra as a checkable, sectioned list with
 * every entry already checked, and sends the user's selection back to the caller. onCreate sets up
 * edge-to-edge layout and inset padding, builds the adapter from the extra, checks all children,
 * and then the floating button maps the adapter's sections back into a list that is returned with
 * RESULT_OK before the activity finishes.
 */
package com.devlomi.fireapp.activities;

import app.chatui.CheckableSectionAdapter;
import app.contacts.ContactGroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.utils.ContactsHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class SelectContactNumbersActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    /**
     * Pads the root view by the window insets so its content stays clear of the system bars.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    /**
     * Checks every child of every section, so all numbers start selected. For example, two groups
     * with 3 and 1 children get setChecked(0), (1), (2) and then setChecked(0). Each section must
     * be a ContactGroup, or the cast throws ClassCastException.
     */
    private void selectAllContacts(CheckableSectionAdapter adapter) {
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            ContactGroup contactGroup = (ContactGroup) adapter.getGroups().get(i);
            for (int j = 0; j < contactGroup.getChildren().size(); j++) {
                contactGroup.setChecked(j);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_select_contact_numbers);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root),
                SelectContactNumbersActivity::applyWindowInsets);

        recyclerView = findViewById(R.id.recyclerView);
        fab = findViewById(R.id.fab2);

        // Without the extra, onCreate stops here, so the list stays empty and the button gets no
        // click listener.
        if (!getIntent().hasExtra("contactList"))
            return;

        getSupportActionBar().setTitle(R.string.select_numbers);


        ArrayList contactList = getIntent().getParcelableArrayListExtra("contactList");

        final CheckableSectionAdapter adapter = new CheckableSectionAdapter(contactList);
        adapter.notifyDataSetChanged();

        selectAllContacts(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result goes under the same "contactList" key as the input and is built from
                // the adapter's current sections. The cast needs mapContactGroups to return an
                // ArrayList.
                List contacts = ContactsHelper.mapContactGroups(adapter.getGroups());
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("contactList", (ArrayList) contacts);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

        });


    }
}
