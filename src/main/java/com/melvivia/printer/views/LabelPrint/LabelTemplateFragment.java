/*
 * Fragment showing a plain page titled with the templates string; the view is inflated without
 * attaching to the container, since the fragment manager adds the returned view itself.
 */
package com.melvivia.printer.views.LabelPrint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;

/**
 * Plain page showing its title.
 */
public class LabelTemplateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_page, container, false);
        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.title_templates);
        return view;
    }
}
