/*
 * Focus order from a fixed list, wrapping at both ends. The container argument is ignored, and the
 * list must not be empty, because every method indexes into it.
 */
package br.com.systech.classes.custom;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * O foco percorre os componentes na ordem da lista, voltando ao primeiro depois do último.
 */
public class MyOwnFocusTraversalPolicy extends FocusTraversalPolicy {

    private final List<Component> ordem;

    public MyOwnFocusTraversalPolicy(List<Component> ordem) {
        // Copies the list, so later changes to the caller's list do not alter the focus order.
        this.ordem = new ArrayList<>(ordem);
    }

    @Override
    public Component getComponentAfter(Container container, Component componente) {
        // With three components, index 2 gives (2+1)%3 = 0, which wraps to the first; a component
        // not in the list has indexOf -1 and also moves to the first.
        return ordem.get((ordem.indexOf(componente) + 1) % ordem.size());
    }

    @Override
    public Component getComponentBefore(Container container, Component componente) {
        // Adding size keeps the remainder non-negative: with three components, index 0 gives
        // (0-1+3)%3 = 2, the last; an unlisted component (-1) lands on index size-2.
        return ordem.get((ordem.indexOf(componente) - 1 + ordem.size()) % ordem.size());
    }

    @Override
    public Component getFirstComponent(Container container) {
        return ordem.get(0);
    }

    @Override
    public Component getLastComponent(Container container) {
        return ordem.get(ordem.size() - 1);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return ordem.get(0);
    }
}
