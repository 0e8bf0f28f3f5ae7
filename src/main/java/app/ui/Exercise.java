package app.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One exercise of a pack. A duration above 0 is seconds; 0 or below is a repetition count.
 */
public class Exercise implements Serializable {

    public String name;
    public long duration;
    public String videoUrl;
    public String type;
    public String group;
    public String imageUrl;
    public String description;

    /**
     * Reads the "exercises" extra: records of name;%;duration;%;videoUrl;%;type;%;group, each
     * ended by "|^|".
     */
    public static List<Exercise> parse(String serialized) {
        List<Exercise> exercises = new ArrayList<>();
        for (String record : serialized.split(Pattern.quote("|^|"))) {
            if (record.isEmpty()) {
                continue;
            }
            String[] fields = record.split(Pattern.quote(";%;"), -1);
            Exercise exercise = new Exercise();
            exercise.name = fields[0];
            exercise.duration = Long.parseLong(fields[1].trim());
            exercise.videoUrl = fields[2];
            exercise.type = fields[3];
            exercise.group = fields[4];
            exercises.add(exercise);
        }
        return exercises;
    }
}
