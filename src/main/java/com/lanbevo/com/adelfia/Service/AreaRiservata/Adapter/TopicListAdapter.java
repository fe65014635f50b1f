/*
 * Builds one list_topic row per Topic, with its name, its description, a Picasso-loaded image and
 * a switch icon that shows whether the user is subscribed. The subscription flag is a string in
 * which "1" means registered. Tapping the switch flips the icon, writes the new flag into the
 * shared Topic object and asks CityGram to apply the change. Because the Topic is changed in
 * place, a row rebuilt later by getView shows the state from the last tap.
 */
package com.lanbevo.com.adelfia.Service.AreaRiservata.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.zagum.switchicon.SwitchIconView;
import com.lanbevo.com.adelfia.Core.CityGram;
import com.lanbevo.com.adelfia.Core.Topic;
import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TopicListAdapter
        extends ArrayAdapter<Topic> {

    private final Context context;
    private List<Topic> topics;

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topicView = inflater.inflate(R.layout.list_topic, parent, false);
        // Declared final so the click listener below can read and update this same Topic object.
        final Topic topic = topics.get(position);

        final SwitchIconView switchIcon=topicView.findViewById(R.id.switchIconView);

        TextView nomeTopic=topicView.findViewById(R.id.txtNomeTopic);
        nomeTopic.setText(topic.name);
        // The topic id is stored as the name view's tag, so anything holding that view can tell
        // which topic it shows.
        nomeTopic.setTag(topic.id);

        TextView descTopic=topicView.findViewById(R.id.txtDescrTopic);
        descTopic.setText(topic.descr);

        // Only the exact string "1" counts as registered; "0", an empty string or any other value
        // shows the switch off.
        if(topic.isRegistered.equals("1")) {
            switchIcon.setIconEnabled(true,true);
        }
        else {
            switchIcon.setIconEnabled(false,true);
        }
        // The direction of the toggle is read from topic.isRegistered at click time, and each
        // click records the new state there, so the next click goes the other way.
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(topic.isRegistered.equals("1")) {
                    switchIcon.setIconEnabled(false,true);
                    topic.isRegistered = "0";
                    subscribeSwitchTopic(topic,false);
                }
                else {
                    switchIcon.setIconEnabled(true,true);
                    topic.isRegistered = "1";
                    subscribeSwitchTopic(topic,true);
                }
            }
        });
        CircleImageView imgTopic=topicView.findViewById(R.id.imgTopic);
        CircleImageView imgTopicInner=topicView.findViewById(R.id.imgTopicInner);
        // The image URL is the shared base image URL followed by topic.img. The bell drawable
        // shows until the image loads, and resize plus centerCrop fill a 65x65 square by trimming
        // the longer side.
        Picasso.get()
                .load(Utility.mem().baseURLimage + topic.img)
                .placeholder(R.drawable.campana)
                .resize(65, 65)
                .centerCrop()
                .into(imgTopicInner);

        return topicView;
    }
    /**
     * Each toggle creates a new CityGram and passes it the topic and the state the user just
     * switched to: true when turning on, false when turning off.
     */
    private void subscribeSwitchTopic(Topic t,Boolean subscribe) {
        Log.i("GINGU","ECCOCI");
        new CityGram().subscribeSwitchTopic(t,subscribe);
    }


    /**
     * The same list object backs both ArrayAdapter and the topics field, so the count and the rows
     * stay in step.
     */
    public TopicListAdapter(Context context,List<Topic> topics) {
        super(context, R.layout.list_topic, topics);
        this.topics = topics;
        this.context = context;
    }
}
