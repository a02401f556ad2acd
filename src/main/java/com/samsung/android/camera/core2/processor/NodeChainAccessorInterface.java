/*
 * Declares how to create, configure and fetch a node chain, with the chain's input and output
 * types chosen by whoever calls getNodeChain.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.util.ImageInfo;

public interface NodeChainAccessorInterface {
    void createNodeChain(CamCapability camCapability);

    void configureNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle extraBundle);

    <InputData_T, OutputData_T> NodeChain<InputData_T, OutputData_T> getNodeChain();

}
