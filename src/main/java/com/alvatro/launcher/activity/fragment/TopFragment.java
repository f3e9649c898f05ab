/*
 * A top-bar fragment that inflates fragment_top and keeps the back image and the title text.
 * Tapping the back image forwards to the host activity's onBackPressed. hiddenBack and setTtitle
 * change those views and do nothing until onCreateView has run.
 */
package com.alvatro.launcher.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvatro.launcher.R;

public class TopFragment extends Fragment {
    public static final String TAG = "TopFragment";

    ImageView ImageView_Logo;
    TextView TextView_Logo;
    ImageView imageView_Back;
    TextView TextView_Title;
    ImageView ImageView_Fresh;
    TextView TextView_Time;
    ImageView ImageView_night;
    ImageView ImageView_wifi;
    ImageView ImageView_other;
    TextView TextView_update;

    public void hiddenBack() {
        // imageView_Back is null until onCreateView runs, so calling this earlier has no effect.
        if (null != imageView_Back) imageView_Back.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        imageView_Back = view.findViewById(R.id.ImageView_Back);
        imageView_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null when the fragment is detached, so this relies on a
                // click only arriving while it is attached.
                getActivity().onBackPressed();
            }
        });
        TextView_Title = view.findViewById(R.id.TextView_Title);

        return view;
    }

    public void setTtitle(String title) {
        // Makes the title visible only once it is set; before onCreateView the call is ignored and
        // the title is lost.
        if (null != TextView_Title) {
            TextView_Title.setVisibility(View.VISIBLE);
            TextView_Title.setText(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
