package zff.widget.seekbar;

/**
 * The activities declare a field of this type and call nothing on it; MyVerticalSeekbar is the
 * seekbar they use.
 */
public class VerticalSeekbar
{
}
