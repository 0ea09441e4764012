package event;

// What a ReplayBuffer keeps
public interface Emittable {
}
