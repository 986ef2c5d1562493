package n3;

import com.bumptech.glide.load.Option;

/**
 * The option-setting side of the app's Glide request options: sets one Glide {@link Option} and
 * hands back the options of type T.
 */
public interface a_2<T> {
    <Y> T k(Option<Y> option, Y value);
}
