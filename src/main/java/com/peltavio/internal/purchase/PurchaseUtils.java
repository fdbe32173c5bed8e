package com.peltavio.internal.purchase;

import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.ActionType;
import com.peltavio.internal.model.action.PurchaseAction;

import java.util.LinkedList;
import java.util.List;

public class PurchaseUtils {

    private PurchaseUtils() {
    }

    public static List<PurchaseAction> getPurchaseActionsList(Screen screen) {
        List<PurchaseAction> purchaseActions = new LinkedList<>();
        for (Action action : screen.getActionsWithType(ActionType.Purchase)) {
            purchaseActions.add((PurchaseAction) action);
        }

        return purchaseActions;
    }

    public static List<PurchaseAction> getPurchaseItemsIdList(Flow flowModel) {
        List<PurchaseAction> purchaseItems = new LinkedList<>();
        for (Screen screen : flowModel.getScreens()) {
            purchaseItems.addAll(getPurchaseActionsList(screen));
        }

        return purchaseItems;
    }

    public static List<String> getPurchaseItemsIdList(Screen screen) {
        List<String> purchaseItems = new LinkedList<>();
        for (Action action : screen.getActionsWithType(ActionType.Purchase)) {
            PurchaseAction purchaseAction = (PurchaseAction) action;
            purchaseItems.add(purchaseAction.getProductId());
        }

        return purchaseItems;
    }

    public static List<String> getPurchaseSkuList(List<PurchaseAction> purchaseActions) {
        return getPurchaseSkuListForType(purchaseActions, ProductType.Product);
    }

    static List<String> getPurchaseSkuListForType(List<PurchaseAction> purchaseActions, ProductType productType) {
        final List<String> purchaseSkuList = new LinkedList<>();
        for (PurchaseAction action : purchaseActions) {
            if (productType.equals(action.getProductType())) {
                purchaseSkuList.add(action.getProductId());
            }
        }

        return purchaseSkuList;
    }

    public static List<String> getSubscriptionSkuList(List<PurchaseAction> purchaseActions) {
        return getPurchaseSkuListForType(purchaseActions, ProductType.Subscription);
    }
}
